package androidx.databinding;

/** As the data-binding compiler generates it for an app that declares no binding adapters. */
public interface DataBindingComponent {
}
