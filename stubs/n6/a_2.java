// Stand-in for Yandex DivKit's type of this name (not served): a name only.
package n6;

public class a_2 {
}
