package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * The priority configs of one of our blocks (e.g. those not ready yet).
 */
public class PrioritPlatformBean {
    private String ourBlockId;
    private List<ThirdPartyBlockInfo.PrioritBlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.PrioritBlockConfig> list) {
        this.list = list;
    }
}
