/*
 * Gson holder for the epg_listings array of a get_short_epg answer.
 */
package com.fenvozo.livestore.models;

import java.util.List;

public class CatchUpEpgResponse {
    public List<CatchUpEpg> epg_listings;

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }
}
