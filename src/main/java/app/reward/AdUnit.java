/*
 * Holds a unit id and returns it from both the interface's getUnitId and from getId.
 */
package app.reward;

class AdUnit implements fenreria.AdUnit {

    private final String unitId;

    public AdUnit(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    public String getId() {
        return unitId;
    }
}
