// Stand-in for the data-binding library's runtime: the app's binding adapters (it has none of its own).
package android.databinding;

public interface DataBindingComponent {
}
