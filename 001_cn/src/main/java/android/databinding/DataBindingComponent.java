package android.databinding;

/**
 * The binding component that the data-binding compiler would generate. The app declares no
 * instance binding adapters, so it has no getters; the bindings and DataBindingUtil only pass it on.
 */
public interface DataBindingComponent {
}
