/** Stand-in for the Tapjoy SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.tapjoy;

/** A purchase or reward request from content; the simulated content makes none. */
public interface TJActionRequest {
}
