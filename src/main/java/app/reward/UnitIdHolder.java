package app.reward;

import fenreria.AdUnit;

/**
 * AdUnit that carries only a unit id.
 */
class UnitIdHolder implements AdUnit {

    private final String unitId;

    public UnitIdHolder(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }
}
