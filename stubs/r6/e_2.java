// Stand-in for Yandex DivKit's type of this name (not served): a name only.
package r6;

public class e_2 {
}
