package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * The normal configs of one of our blocks (e.g. those not ready yet).
 */
public class NormalPlatformBean {
    private String ourBlockId;
    private List<ThirdPartyBlockInfo.BlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.list = list;
    }
}
