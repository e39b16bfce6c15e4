// Stand-in for Yandex DivKit's type of this name (not served): the div view creator.
package e6;

public class a0_2 {
    public a0_2(a7.n_2 viewPool, q_2 viewBinder, o_2 viewPreloader, n6.a_2 expressionResolver, r6.e_2 errorCollector) {
    }
}
