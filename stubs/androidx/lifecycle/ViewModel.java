/*
 * Stand-in for the view model base class of androidx.lifecycle (an AAR): ViewModelFactory only
 * checks and casts to it.
 */
package androidx.lifecycle;

public abstract class ViewModel {
}
