// Stand-in for Yandex DivKit's type of this name (not served): a name only.
package o6;

public class b_2 {
}
