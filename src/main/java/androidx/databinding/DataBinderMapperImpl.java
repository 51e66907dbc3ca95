package androidx.databinding;

/**
 * Written by hand in place of the class that the data binding compiler generates for the app:
 * DataBindingUtil creates it and asks it for the app's bindings.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new eu.obvano.motveu.DataBinderMapperImpl());
  }
}
