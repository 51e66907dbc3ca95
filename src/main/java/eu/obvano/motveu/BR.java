package eu.obvano.motveu;

/**
 * Written by hand in place of the BR class that the data binding compiler generates: the ids
 * are the ones that the kept binding classes and RegistrationCodeForm use.
 */
public class BR {
  public static final int _all = 0;

  public static final int code = 1;

  public static final int codeError = 2;

  public static final int clickListener = 3;

  public static final int imageResId = 4;

  public static final int loading = 5;

  public static final int buttonText = 6;

  public static final int form = 7;

  public static final int title = 8;

  public static final int phone = 9;

  public static final int phoneError = 10;

  public static final int submitEnabled = 11;

  public static final int viewModel = 12;
}
