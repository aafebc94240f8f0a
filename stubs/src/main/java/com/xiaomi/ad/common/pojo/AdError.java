/** Stand-in for the Xiaomi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.xiaomi.ad.common.pojo;

/** Why a request failed. */
public enum AdError {
    ERROR_NOT_INITIALIZED,
    ERROR_NO_POSITION
}
