/*
 * Stand-in for the renamed view model base class of androidx.lifecycle (an AAR, and under this name
 * in no artifact): ViewModelFactory only checks and casts to it.
 */
package androidx.lifecycle;

public abstract class E_2 {
}
