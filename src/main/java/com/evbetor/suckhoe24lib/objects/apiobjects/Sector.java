/*
 * Pairs a sector id with its name; setSectorName turns null into an empty string, so getSectorName
 * never returns null.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * A sector (occupation) entry of the dictionaries.
 */
public class Sector {
    private int SectorId;
    private String SectorName = "";

    public int getSectorId() {
        return SectorId;
    }

    public void setSectorId(int sectorId) {
        SectorId = sectorId;
    }

    public String getSectorName() {
        return SectorName;
    }

    public void setSectorName(String sectorName) {
        SectorName = (sectorName == null) ? "" : sectorName;
    }
}
