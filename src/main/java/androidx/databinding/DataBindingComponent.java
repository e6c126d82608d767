package androidx.databinding;

/**
 * The app's binding component. The data binding compiler would generate it; no layout here uses
 * binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
