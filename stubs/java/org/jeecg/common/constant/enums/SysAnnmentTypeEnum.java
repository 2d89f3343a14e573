package org.jeecg.common.constant.enums;

/**
 * Stand-in for the platform's announcement business types.
 */
public enum SysAnnmentTypeEnum {
    BPM("bpm"),
    BPM_VIEW("bpm_cc");

    private final String type;

    SysAnnmentTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
