/*
 * Reply body parsed by Gson. units is null when the reply lacks that key.
 */
package com.syvero.toon.governmentcontact.bean;

import java.util.List;

public class GovernmentUnitOutput {
    private List<GovernmentUnitInfo> units;

    public List<GovernmentUnitInfo> getUnits() {
        return units;
    }
}
