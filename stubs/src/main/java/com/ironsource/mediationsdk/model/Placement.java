/** Stand-in for the IronSource SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ironsource.mediationsdk.model;

/** The placement a reward or click belongs to. */
public class Placement {
    private final String mName;

    public Placement(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Placement{" + mName + "}";
    }
}
