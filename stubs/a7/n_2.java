// Stand-in for Yandex DivKit's type of this name (not served): a name only.
package a7;

public class n_2 {
}
