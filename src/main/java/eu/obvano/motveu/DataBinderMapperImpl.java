/*
 * Maps data-binding layout ids and view tags to binding classes for the two registration layouts.
 * getDataBinder first turns a layout id into a private constant through INTERNAL_LAYOUT_ID_LOOKUP,
 * then checks the view's tag string before building RegistrationCodeBindingImpl or
 * RegistrationSuccessBindingImpl. getLayoutId goes the other way, from tag string to layout id,
 * through InnerLayoutIdLookup. convertBrIdToString turns a binding-variable id into its name
 * through InnerBrLookup, and collectDependencies adds the base adapters mapper alongside this one.
 */
package eu.obvano.motveu;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.umtelecom.play.R;

import eu.obvano.motveu.databinding.RegistrationCodeBindingImpl;
import eu.obvano.motveu.databinding.RegistrationSuccessBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The constants start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means
   * the layout is not handled here.
   */
  private static final int LAYOUT_FRAGMENTREGISTRATIONCODE = 1;

  private static final int LAYOUT_FRAGMENTREGISTRATIONSUCCESS = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration_code, LAYOUT_FRAGMENTREGISTRATIONCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration_success, LAYOUT_FRAGMENTREGISTRATIONSUCCESS);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0, which skips the switch and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A tagless view throws instead of returning null, so the caller learns the view was not
      // inflated as a binding layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTREGISTRATIONCODE: {
          // The tag must match exactly: "layout/fragment_registration_code_0" builds the binding,
          // and any other value throws with the received tag in the message.
          if ("layout/fragment_registration_code_0".equals(tag)) {
            return new RegistrationCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_code is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATIONSUCCESS: {
          if ("layout/fragment_registration_success_0".equals(tag)) {
            return new RegistrationSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration_success is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }

    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same "not found" value used by the id lookup.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids missing from the table give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 13 equals the number of entries put below, including 0 mapped to "_all".
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(13);

    static {
      sKeys.put(0, "_all");
      sKeys.put(BR.buttonText, "buttonText");
      sKeys.put(BR.clickListener, "clickListener");
      sKeys.put(BR.code, "code");
      sKeys.put(BR.codeError, "codeError");
      sKeys.put(BR.form, "form");
      sKeys.put(BR.imageResId, "imageResId");
      sKeys.put(BR.loading, "loading");
      sKeys.put(BR.phone, "phone");
      sKeys.put(BR.phoneError, "phoneError");
      sKeys.put(BR.submitEnabled, "submitEnabled");
      sKeys.put(BR.title, "title");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_registration_code_0", R.layout.fragment_registration_code);
      sKeys.put("layout/fragment_registration_success_0", R.layout.fragment_registration_success);
    }
  }
}
