package androidx.databinding;

/**
 * Generated for the app alongside DataBinderMapperImpl: it would hold getters for instance binding
 * adapters, and the app's layouts bind none, so it is empty.
 */
public interface DataBindingComponent {
}
