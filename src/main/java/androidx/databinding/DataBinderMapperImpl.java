package androidx.databinding;

/**
 * The app's data binding mapper, found by DataBindingUtil under this name; it hands each layout on
 * to the mapper of the module that declares it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Layouts declared in the vncoreui module are resolved through that module's own mapper.
    addMapper(new com.cynetor.vncoreui.DataBinderMapperImpl());
  }
}
