package com.pelladex.intview.video;

import com.pelladex.intview.enums.VideoAttributeType;

/**
 * Classe che indica un attributo per un determinato VideoField
 * 
 */
public class VideoAttribute {

    /**
     * Indicazione relativa all'attributo visivo
     */
    private VideoAttributeType attrType = null;

    /**
     * Indicatore che gestisce l'attributo
     */
    private String attrInd = null;

    /**
     * Indicatore di risposta associato all'attributo
     */
    private String indResp = null;

    /**
     * Indica se l'attributo è attivo
     */
    private boolean active = true;

    /**
     * Indica se l'attributo viene applicato ai VideoField moltiplicati per
     * sottofile
     */
    private boolean sflDrop = false;

    /**
     * A new attribute starts active, with no type and no indicators. Inactive attributes are
     * skipped when buildVideo applies properties.
     */
    public VideoAttribute() {
        this.attrType = null;
        this.attrInd = null;
        this.indResp = null;
        this.active = true;
        this.sflDrop = false;
    }

    public VideoAttributeType getAttrType() {
        return attrType;
    }

    public void setAttrType(VideoAttributeType attrType) {
        this.attrType = attrType;
    }

    public String getAttrInd() {
        return attrInd;
    }

    public void setAttrInd(String attrInd) {
        this.attrInd = attrInd;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIndResp() {
        return indResp;
    }

    public void setIndResp(String indResp) {
        this.indResp = indResp;
    }

    /**
     * False by default, so the attribute is not applied to fields repeated in a subfile.
     */
    public boolean isSflDrop() {
        return sflDrop;
    }

    public void setSflDrop(boolean sflDrop) {
        this.sflDrop = sflDrop;
    }
}
