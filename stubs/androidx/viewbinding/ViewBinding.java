// Stand-in for androidx.viewbinding:viewbinding (not served here): the interface that generated
// view bindings implement, with the one member the app calls.
package androidx.viewbinding; public interface ViewBinding { android.view.View getRoot(); }
