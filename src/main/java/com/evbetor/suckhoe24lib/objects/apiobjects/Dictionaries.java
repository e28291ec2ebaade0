package com.evbetor.suckhoe24lib.objects.apiobjects;

import java.util.List;

/**
 * Reference data of the server; the app reads the sector list.
 */
public class Dictionaries {
    private List<Sector> Sectors;

    public List<Sector> getSectors() {
        return Sectors;
    }

    public void setSectors(List<Sector> sectors) {
        Sectors = sectors;
    }
}
