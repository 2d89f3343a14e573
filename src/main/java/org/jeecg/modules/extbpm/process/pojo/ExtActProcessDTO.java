/*
 * Carries the settings of one process definition as a mutable bean with 32 private fields, each
 * with a getter and a setter that do no checks, so any field may hold null. equals, hashCode and
 * toString all read the fields through the getters, and all three cover the same 32 fields. A
 * field added here must be added to each of them so that equal objects keep hashing alike. The two
 * audit timestamps carry a fixed text pattern and a GMT+8 zone for JSON and request binding; the
 * deploy time carries neither. Nothing in the class guards concurrent access.
 */
package org.jeecg.modules.extbpm.process.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Implements Serializable, and every field type used (String, Integer, Date) is itself
 * serializable, so a whole instance can be written with Java serialization.
 */
public class ExtActProcessDTO implements Serializable {
    /**
     * Fixed at 1, so the runtime does not derive a version from the class shape. Older serialized
     * forms still load after a field is added, with the new field left at its default.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Compared and hashed like every other field, so two DTOs with the same id but any other
     * differing field are not equal.
     */
    private String id;
    private String startType;
    private String processType;
    private String processKey;
    private String processName;
    /**
     * Boxed, so null is allowed. equals compares it by value through Integer.equals, so two
     * separate Integer objects holding the same number still match.
     */
    private Integer processStatus;
    /**
     * Has no format annotations, unlike the two audit times below, so its JSON form and request
     * binding follow whatever defaults the mapper and binder are configured with.
     */
    private Date processDeployTime;
    /**
     * Kept as raw text and compared with String.equals, so two documents that differ only in
     * whitespace or key order make the DTOs unequal. toString prints it in full.
     */
    private String processJson;
    private String pcIcon;
    private String appIcon;
    private String createBy;
    @JsonFormat(timezone="GMT+8",
            pattern="yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
    /**
     * Same pattern and zone as createTime. Because equals and hashCode include it, do not change
     * it, or any other field, while the object is a key in a hash-based collection: the stored
     * hash would no longer match.
     */
    @JsonFormat(timezone="GMT+8",
            pattern="yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updateTime;
    private String updateBy;
    /**
     * Stored as String, while processStatus, tenantId and openStatus are Integer. String fields
     * compare case-sensitively and character by character, so "1" and "01" differ.
     */
    private String urgeStatus;
    private String backStatus;
    private String graphicStatus;
    private String autoSubmitStatus;
    private String notifyWay;
    private String runConcurrentMode;
    private String triggerOtherProcess;
    private String errorNoticeUserIds;
    private String errorNoticeRepeat;
    private String lowAppId;
    /**
     * Boxed like processStatus and openStatus, so null is allowed. These three Integer fields are
     * the first ones equals compares.
     */
    private Integer tenantId;
    private Integer openStatus;
    private String formTableName;
    private String formTableTxt;
    private String titleExp;
    private String relationCode;
    private String formType;
    private String startEventType;
    
    /**
     * Leaves every field null. Bean mappers such as Jackson use a no-argument constructor like
     * this to create an instance before calling setters.
     */
    public ExtActProcessDTO() {
    }

    /**
     * Plain accessor. equals, hashCode and toString all go through getters like this one, so a
     * subclass that overrides a getter changes what those methods compare.
     */
    public String getId() {
        return this.id;
    }

    public String getStartType() {
        return this.startType;
    }

    public String getProcessType() {
        return this.processType;
    }

    public String getProcessKey() {
        return this.processKey;
    }

    public String getProcessName() {
        return this.processName;
    }

    public Integer getProcessStatus() {
        return this.processStatus;
    }

    public Date getProcessDeployTime() {
        return this.processDeployTime;
    }

    public String getProcessJson() {
        return this.processJson;
    }

    public String getPcIcon() {
        return this.pcIcon;
    }

    public String getAppIcon() {
        return this.appIcon;
    }

    public String getCreateBy() {
        return this.createBy;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it also changes this DTO,
     * its equality and its hash.
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public String getUpdateBy() {
        return this.updateBy;
    }

    public String getUrgeStatus() {
        return this.urgeStatus;
    }

    public String getBackStatus() {
        return this.backStatus;
    }

    public String getGraphicStatus() {
        return this.graphicStatus;
    }

    public String getAutoSubmitStatus() {
        return this.autoSubmitStatus;
    }

    public String getNotifyWay() {
        return this.notifyWay;
    }

    public String getRunConcurrentMode() {
        return this.runConcurrentMode;
    }

    public String getTriggerOtherProcess() {
        return this.triggerOtherProcess;
    }

    public String getErrorNoticeUserIds() {
        return this.errorNoticeUserIds;
    }

    public String getErrorNoticeRepeat() {
        return this.errorNoticeRepeat;
    }

    public String getLowAppId() {
        return this.lowAppId;
    }

    public Integer getTenantId() {
        return this.tenantId;
    }

    public Integer getOpenStatus() {
        return this.openStatus;
    }

    public String getFormTableName() {
        return this.formTableName;
    }

    public String getFormTableTxt() {
        return this.formTableTxt;
    }

    public String getTitleExp() {
        return this.titleExp;
    }

    public String getRelationCode() {
        return this.relationCode;
    }

    public String getFormType() {
        return this.formType;
    }

    public String getStartEventType() {
        return this.startEventType;
    }

    /**
     * Setters store the argument as given, with no validation. A null is accepted, and equals
     * treats it as matching only another null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setProcessStatus(Integer processStatus) {
        this.processStatus = processStatus;
    }

    /**
     * Stores the caller's Date reference, so later changes the caller makes to that Date show
     * through this DTO.
     */
    public void setProcessDeployTime(Date processDeployTime) {
        this.processDeployTime = processDeployTime;
    }

    public void setProcessJson(String processJson) {
        this.processJson = processJson;
    }

    public void setPcIcon(String pcIcon) {
        this.pcIcon = pcIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    @JsonFormat(timezone="GMT+8",
            pattern="yyyy-MM-dd HH:mm:ss")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Same setter-side format as setCreateTime, keeping reading and writing of updateTime in step.
     */
    @JsonFormat(timezone="GMT+8",
            pattern="yyyy-MM-dd HH:mm:ss")
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUrgeStatus(String urgeStatus) {
        this.urgeStatus = urgeStatus;
    }

    public void setBackStatus(String backStatus) {
        this.backStatus = backStatus;
    }

    public void setGraphicStatus(String graphicStatus) {
        this.graphicStatus = graphicStatus;
    }

    public void setAutoSubmitStatus(String autoSubmitStatus) {
        this.autoSubmitStatus = autoSubmitStatus;
    }

    public void setNotifyWay(String notifyWay) {
        this.notifyWay = notifyWay;
    }

    public void setRunConcurrentMode(String runConcurrentMode) {
        this.runConcurrentMode = runConcurrentMode;
    }

    public void setTriggerOtherProcess(String triggerOtherProcess) {
        this.triggerOtherProcess = triggerOtherProcess;
    }

    public void setErrorNoticeUserIds(String errorNoticeUserIds) {
        this.errorNoticeUserIds = errorNoticeUserIds;
    }

    public void setErrorNoticeRepeat(String errorNoticeRepeat) {
        this.errorNoticeRepeat = errorNoticeRepeat;
    }

    public void setLowAppId(String lowAppId) {
        this.lowAppId = lowAppId;
    }

    public void setTenantId(Integer tenantId) {
        this.tenantId = tenantId;
    }

    public void setOpenStatus(Integer openStatus) {
        this.openStatus = openStatus;
    }

    public void setFormTableName(String formTableName) {
        this.formTableName = formTableName;
    }

    public void setFormTableTxt(String formTableTxt) {
        this.formTableTxt = formTableTxt;
    }

    public void setTitleExp(String titleExp) {
        this.titleExp = titleExp;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public void setStartEventType(String startEventType) {
        this.startEventType = startEventType;
    }

    /**
     * Returns true at once for the same reference, and false for null or any object that is not an
     * ExtActProcessDTO, since instanceof is false for null. Otherwise it compares all 32 fields
     * pairwise in a fixed order. It returns false at the first mismatch, so the remaining getters
     * are not called.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ExtActProcessDTO)) {
            return false;
        } else {
            ExtActProcessDTO other = (ExtActProcessDTO)o;
            // Asking the other object whether it accepts this one keeps equality symmetric when a
            // subclass narrows canEqual. A subclass instance that refuses plain DTOs is then
            // unequal to them in both directions.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Labelled blocks and the plain if-chains below make the same test: two nulls
                // match, one null does not, otherwise equals decides. Here break skips the return
                // false that follows. For example, processStatus 1 against 1 breaks out, while 1
                // against null falls through to return false.
                processStatusChecked: {
                    Object this$processStatus = this.getProcessStatus();
                    Object other$processStatus = other.getProcessStatus();
                    if (this$processStatus == null) {
                        if (other$processStatus == null) {
                            break processStatusChecked;
                        }
                    } else if (this$processStatus.equals(other$processStatus)) {
                        break processStatusChecked;
                    }

                    // Reached only when exactly one side is null or the two values differ.
                    return false;
                }

                // Written the other way round, returning false directly instead of breaking out of
                // a label. The outcome for each null and non-null case is the same.
                Object this$tenantId = this.getTenantId();
                Object other$tenantId = other.getTenantId();
                if (this$tenantId == null) {
                    if (other$tenantId != null) {
                        return false;
                    }
                } else if (!this$tenantId.equals(other$tenantId)) {
                    return false;
                }

                Object this$openStatus = this.getOpenStatus();
                Object other$openStatus = other.getOpenStatus();
                if (this$openStatus == null) {
                    if (other$openStatus != null) {
                        return false;
                    }
                } else if (!this$openStatus.equals(other$openStatus)) {
                    return false;
                }

                // The id gets no precedence: even with equal ids, every remaining field must also
                // match.
                Object this$id = this.getId();
                Object other$id = other.getId();
                if (this$id == null) {
                    if (other$id != null) {
                        return false;
                    }
                } else if (!this$id.equals(other$id)) {
                    return false;
                }

                startTypeChecked: {
				Object this$startType = this.getStartType();
				Object other$startType = other.getStartType();
				if (this$startType == null) {
					if (other$startType == null) {
						break startTypeChecked;
					}
				} else if (this$startType.equals(other$startType)) {
					break startTypeChecked;
				}

				return false;
			}

			processTypeChecked:
                {
				Object this$processType = this.getProcessType();
				Object other$processType = other.getProcessType();
				if (this$processType == null) {
					if (other$processType == null) {
						break processTypeChecked;
					}
				} else if (this$processType.equals(other$processType)) {
					break processTypeChecked;
				}

				return false;
			}

                Object this$processKey = this.getProcessKey();
                Object other$processKey = other.getProcessKey();
                if (this$processKey == null) {
                    if (other$processKey != null) {
                        return false;
                    }
                } else if (!this$processKey.equals(other$processKey)) {
                    return false;
                }

                Object this$processName = this.getProcessName();
                Object other$processName = other.getProcessName();
                if (this$processName == null) {
                    if (other$processName != null) {
                        return false;
                    }
                } else if (!this$processName.equals(other$processName)) {
                    return false;
                }

                // Date.equals compares the millisecond instant, so two dates that print alike to
                // the second but differ in milliseconds are unequal.
                processDeployTimeChecked: {
				Object this$processDeployTime = this.getProcessDeployTime();
				Object other$processDeployTime = other.getProcessDeployTime();
				if (this$processDeployTime == null) {
					if (other$processDeployTime == null) {
						break processDeployTimeChecked;
					}
				} else if (this$processDeployTime.equals(other$processDeployTime)) {
					break processDeployTimeChecked;
				}

				return false;
			}

			processJsonChecked:
                {
				Object this$processJson = this.getProcessJson();
				Object other$processJson = other.getProcessJson();
				if (this$processJson == null) {
					if (other$processJson == null) {
						break processJsonChecked;
					}
				} else if (this$processJson.equals(other$processJson)) {
					break processJsonChecked;
				}

				return false;
			}

                Object this$pcIcon = this.getPcIcon();
                Object other$pcIcon = other.getPcIcon();
                if (this$pcIcon == null) {
                    if (other$pcIcon != null) {
                        return false;
                    }
                } else if (!this$pcIcon.equals(other$pcIcon)) {
                    return false;
                }

                Object this$appIcon = this.getAppIcon();
                Object other$appIcon = other.getAppIcon();
                if (this$appIcon == null) {
                    if (other$appIcon != null) {
                        return false;
                    }
                } else if (!this$appIcon.equals(other$appIcon)) {
                    return false;
                }

                createByChecked: {
				Object this$createBy = this.getCreateBy();
				Object other$createBy = other.getCreateBy();
				if (this$createBy == null) {
					if (other$createBy == null) {
						break createByChecked;
					}
				} else if (this$createBy.equals(other$createBy)) {
					break createByChecked;
				}

				return false;
			}

			createTimeChecked:
                {
				// Same millisecond comparison. A value parsed from the seconds-only pattern has
				// zero milliseconds, while a Date set in code may not, so a DTO that went through
				// JSON can differ from the one it came from.
				Object this$createTime = this.getCreateTime();
				Object other$createTime = other.getCreateTime();
				if (this$createTime == null) {
					if (other$createTime == null) {
						break createTimeChecked;
					}
				} else if (this$createTime.equals(other$createTime)) {
					break createTimeChecked;
				}

				return false;
			}

			updateTimeChecked:
                {
				Object this$updateTime = this.getUpdateTime();
				Object other$updateTime = other.getUpdateTime();
				if (this$updateTime == null) {
					if (other$updateTime == null) {
						break updateTimeChecked;
					}
				} else if (this$updateTime.equals(other$updateTime)) {
					break updateTimeChecked;
				}

				return false;
			}

			updateByChecked:
                {
				Object this$updateBy = this.getUpdateBy();
				Object other$updateBy = other.getUpdateBy();
				if (this$updateBy == null) {
					if (other$updateBy == null) {
						break updateByChecked;
					}
				} else if (this$updateBy.equals(other$updateBy)) {
					break updateByChecked;
				}

				return false;
			}

			urgeStatusChecked:
                {
				Object this$urgeStatus = this.getUrgeStatus();
				Object other$urgeStatus = other.getUrgeStatus();
				if (this$urgeStatus == null) {
					if (other$urgeStatus == null) {
						break urgeStatusChecked;
					}
				} else if (this$urgeStatus.equals(other$urgeStatus)) {
					break urgeStatusChecked;
				}

				return false;
			}

                Object this$backStatus = this.getBackStatus();
                Object other$backStatus = other.getBackStatus();
                if (this$backStatus == null) {
                    if (other$backStatus != null) {
                        return false;
                    }
                } else if (!this$backStatus.equals(other$backStatus)) {
                    return false;
                }

                Object this$graphicStatus = this.getGraphicStatus();
                Object other$graphicStatus = other.getGraphicStatus();
                if (this$graphicStatus == null) {
                    if (other$graphicStatus != null) {
                        return false;
                    }
                } else if (!this$graphicStatus.equals(other$graphicStatus)) {
                    return false;
                }

                Object this$autoSubmitStatus = this.getAutoSubmitStatus();
                Object other$autoSubmitStatus = other.getAutoSubmitStatus();
                if (this$autoSubmitStatus == null) {
                    if (other$autoSubmitStatus != null) {
                        return false;
                    }
                } else if (!this$autoSubmitStatus.equals(other$autoSubmitStatus)) {
                    return false;
                }

                notifyWayChecked: {
				Object this$notifyWay = this.getNotifyWay();
				Object other$notifyWay = other.getNotifyWay();
				if (this$notifyWay == null) {
					if (other$notifyWay == null) {
						break notifyWayChecked;
					}
				} else if (this$notifyWay.equals(other$notifyWay)) {
					break notifyWayChecked;
				}

				return false;
			}

			runConcurrentModeChecked:
                {
				Object this$runConcurrentMode = this.getRunConcurrentMode();
				Object other$runConcurrentMode = other.getRunConcurrentMode();
				if (this$runConcurrentMode == null) {
					if (other$runConcurrentMode == null) {
						break runConcurrentModeChecked;
					}
				} else if (this$runConcurrentMode.equals(other$runConcurrentMode)) {
					break runConcurrentModeChecked;
				}

				return false;
			}

			triggerOtherProcessChecked:
                {
				Object this$triggerOtherProcess = this.getTriggerOtherProcess();
				Object other$triggerOtherProcess = other.getTriggerOtherProcess();
				if (this$triggerOtherProcess == null) {
					if (other$triggerOtherProcess == null) {
						break triggerOtherProcessChecked;
					}
				} else if (this$triggerOtherProcess.equals(other$triggerOtherProcess)) {
					break triggerOtherProcessChecked;
				}

				return false;
			}

			errorNoticeUserIdsChecked:
                {
				Object this$errorNoticeUserIds = this.getErrorNoticeUserIds();
				Object other$errorNoticeUserIds = other.getErrorNoticeUserIds();
				if (this$errorNoticeUserIds == null) {
					if (other$errorNoticeUserIds == null) {
						break errorNoticeUserIdsChecked;
					}
				} else if (this$errorNoticeUserIds.equals(other$errorNoticeUserIds)) {
					break errorNoticeUserIdsChecked;
				}

				return false;
			}

			errorNoticeRepeatChecked:
                {
				Object this$errorNoticeRepeat = this.getErrorNoticeRepeat();
				Object other$errorNoticeRepeat = other.getErrorNoticeRepeat();
				if (this$errorNoticeRepeat == null) {
					if (other$errorNoticeRepeat == null) {
						break errorNoticeRepeatChecked;
					}
				} else if (this$errorNoticeRepeat.equals(other$errorNoticeRepeat)) {
					break errorNoticeRepeatChecked;
				}

				return false;
			}

			lowAppIdChecked:
                {
				Object this$lowAppId = this.getLowAppId();
				Object other$lowAppId = other.getLowAppId();
				if (this$lowAppId == null) {
					if (other$lowAppId == null) {
						break lowAppIdChecked;
					}
				} else if (this$lowAppId.equals(other$lowAppId)) {
					break lowAppIdChecked;
				}

				return false;
			}

			formTableNameChecked:
                {
				Object this$formTableName = this.getFormTableName();
				Object other$formTableName = other.getFormTableName();
				if (this$formTableName == null) {
					if (other$formTableName == null) {
						break formTableNameChecked;
					}
				} else if (this$formTableName.equals(other$formTableName)) {
					break formTableNameChecked;
				}

				return false;
			}

			formTableTxtChecked:
                {
				Object this$formTableTxt = this.getFormTableTxt();
				Object other$formTableTxt = other.getFormTableTxt();
				if (this$formTableTxt == null) {
					if (other$formTableTxt == null) {
						break formTableTxtChecked;
					}
				} else if (this$formTableTxt.equals(other$formTableTxt)) {
					break formTableTxtChecked;
				}

				return false;
			}

			titleExpChecked:
                {
				Object this$titleExp = this.getTitleExp();
				Object other$titleExp = other.getTitleExp();
				if (this$titleExp == null) {
					if (other$titleExp == null) {
						break titleExpChecked;
					}
				} else if (this$titleExp.equals(other$titleExp)) {
					break titleExpChecked;
				}

				return false;
			}

			relationCodeChecked:
                {
				Object this$relationCode = this.getRelationCode();
				Object other$relationCode = other.getRelationCode();
				if (this$relationCode == null) {
					if (other$relationCode == null) {
						break relationCodeChecked;
					}
				} else if (this$relationCode.equals(other$relationCode)) {
					break relationCodeChecked;
				}

				return false;
			}

			formTypeChecked:
                {
				Object this$formType = this.getFormType();
				Object other$formType = other.getFormType();
				if (this$formType == null) {
					if (other$formType == null) {
						break formTypeChecked;
					}
				} else if (this$formType.equals(other$formType)) {
					break formTypeChecked;
				}

				return false;
			}

                Object this$startEventType = this.getStartEventType();
                Object other$startEventType = other.getStartEventType();
                if (this$startEventType == null) {
                    if (other$startEventType != null) {
                        return false;
                    }
                } else if (!this$startEventType.equals(other$startEventType)) {
                    return false;
                }

				// Reached only when all 32 fields matched.
				return true;
			}
		}
	}

	/**
	 * Hook that equals calls on the other object. It accepts any instance of this class or a
	 * subclass, so a subclass that adds fields to equals needs to override it to accept only its
	 * own type. Otherwise the subclass and a plain DTO could compare equal in one direction only.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof ExtActProcessDTO;
	}

	/**
	 * Folds in the same fields equals compares, in the same order, so two equal DTOs always get
	 * the same hash. Unequal DTOs may still collide.
	 */
	public int hashCode() {
		// Changing the field order here changes every hash value but keeps it consistent with
		// equals, as long as the set of fields stays the same as the one equals uses.
		int PRIME = 59;
		int result = 1;
		Object $processStatus = this.getProcessStatus();
		// Each step multiplies by PRIME and adds the field's hash, with 43 standing for null, and int
		// overflow wraps silently. With every field null: the first step gives 1*59+43 = 102, the
		// second 102*59+43 = 6061, and so on.
		result = result * PRIME + ($processStatus == null ? 43 : $processStatus.hashCode());
		Object $tenantId = this.getTenantId();
		result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
		Object $openStatus = this.getOpenStatus();
		result = result * PRIME + ($openStatus == null ? 43 : $openStatus.hashCode());
		Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		Object $startType = this.getStartType();
		result = result * PRIME + ($startType == null ? 43 : $startType.hashCode());
		Object $processType = this.getProcessType();
		result = result * PRIME + ($processType == null ? 43 : $processType.hashCode());
		Object $processKey = this.getProcessKey();
		result = result * PRIME + ($processKey == null ? 43 : $processKey.hashCode());
		Object $processName = this.getProcessName();
		result = result * PRIME + ($processName == null ? 43 : $processName.hashCode());
		Object $processDeployTime = this.getProcessDeployTime();
		result = result * PRIME + ($processDeployTime == null ? 43 : $processDeployTime.hashCode());
		Object $processJson = this.getProcessJson();
		result = result * PRIME + ($processJson == null ? 43 : $processJson.hashCode());
		Object $pcIcon = this.getPcIcon();
		result = result * PRIME + ($pcIcon == null ? 43 : $pcIcon.hashCode());
		Object $appIcon = this.getAppIcon();
		result = result * PRIME + ($appIcon == null ? 43 : $appIcon.hashCode());
		Object $createBy = this.getCreateBy();
		result = result * PRIME + ($createBy == null ? 43 : $createBy.hashCode());
		Object $createTime = this.getCreateTime();
		result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
		Object $updateTime = this.getUpdateTime();
		result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
		Object $updateBy = this.getUpdateBy();
		result = result * PRIME + ($updateBy == null ? 43 : $updateBy.hashCode());
		Object $urgeStatus = this.getUrgeStatus();
		result = result * PRIME + ($urgeStatus == null ? 43 : $urgeStatus.hashCode());
		Object $backStatus = this.getBackStatus();
		result = result * PRIME + ($backStatus == null ? 43 : $backStatus.hashCode());
		Object $graphicStatus = this.getGraphicStatus();
		result = result * PRIME + ($graphicStatus == null ? 43 : $graphicStatus.hashCode());
		Object $autoSubmitStatus = this.getAutoSubmitStatus();
		result = result * PRIME + ($autoSubmitStatus == null ? 43 : $autoSubmitStatus.hashCode());
		Object $notifyWay = this.getNotifyWay();
		result = result * PRIME + ($notifyWay == null ? 43 : $notifyWay.hashCode());
		Object $runConcurrentMode = this.getRunConcurrentMode();
		result = result * PRIME + ($runConcurrentMode == null ? 43 : $runConcurrentMode.hashCode());
		Object $triggerOtherProcess = this.getTriggerOtherProcess();
		result = result * PRIME + ($triggerOtherProcess == null ? 43 : $triggerOtherProcess.hashCode());
		Object $errorNoticeUserIds = this.getErrorNoticeUserIds();
		result = result * PRIME + ($errorNoticeUserIds == null ? 43 : $errorNoticeUserIds.hashCode());
		Object $errorNoticeRepeat = this.getErrorNoticeRepeat();
		result = result * PRIME + ($errorNoticeRepeat == null ? 43 : $errorNoticeRepeat.hashCode());
		Object $lowAppId = this.getLowAppId();
		result = result * PRIME + ($lowAppId == null ? 43 : $lowAppId.hashCode());
		Object $formTableName = this.getFormTableName();
		result = result * PRIME + ($formTableName == null ? 43 : $formTableName.hashCode());
		Object $formTableTxt = this.getFormTableTxt();
		result = result * PRIME + ($formTableTxt == null ? 43 : $formTableTxt.hashCode());
		Object $titleExp = this.getTitleExp();
		result = result * PRIME + ($titleExp == null ? 43 : $titleExp.hashCode());
		Object $relationCode = this.getRelationCode();
		result = result * PRIME + ($relationCode == null ? 43 : $relationCode.hashCode());
		Object $formType = this.getFormType();
		result = result * PRIME + ($formType == null ? 43 : $formType.hashCode());
		Object $startEventType = this.getStartEventType();
		result = result * PRIME + ($startEventType == null ? 43 : $startEventType.hashCode());
		// After int overflow the result may be negative. HashMap and similar collections accept
		// negative hash codes.
		return result;
	}

	/**
	 * Lists all 32 fields in declaration order through the getters, printing null for unset ones.
	 * Dates use Date.toString in the JVM default zone, not the JsonFormat pattern, and processJson
	 * is printed whole, so the text can be long.
	 */
	public String toString() {
		return "ExtActProcessDTO(id=" + this.getId() + ", startType=" + this.getStartType() + ", processType="
				+ this.getProcessType() + ", processKey=" + this.getProcessKey() + ", processName="
				+ this.getProcessName() + ", processStatus=" + this.getProcessStatus() + ", processDeployTime="
				+ this.getProcessDeployTime() + ", processJson=" + this.getProcessJson() + ", pcIcon=" + this.getPcIcon()
				+ ", appIcon=" + this.getAppIcon() + ", createBy=" + this.getCreateBy() + ", createTime="
				+ this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", updateBy=" + this.getUpdateBy()
				+ ", urgeStatus=" + this.getUrgeStatus() + ", backStatus=" + this.getBackStatus() + ", graphicStatus="
				+ this.getGraphicStatus() + ", autoSubmitStatus=" + this.getAutoSubmitStatus() + ", notifyWay="
				+ this.getNotifyWay() + ", runConcurrentMode=" + this.getRunConcurrentMode() + ", triggerOtherProcess="
				+ this.getTriggerOtherProcess() + ", errorNoticeUserIds=" + this.getErrorNoticeUserIds()
				+ ", errorNoticeRepeat=" + this.getErrorNoticeRepeat() + ", lowAppId=" + this.getLowAppId()
				+ ", tenantId=" + this.getTenantId() + ", openStatus=" + this.getOpenStatus() + ", formTableName="
				+ this.getFormTableName() + ", formTableTxt=" + this.getFormTableTxt() + ", titleExp="
				+ this.getTitleExp() + ", relationCode=" + this.getRelationCode() + ", formType=" + this.getFormType()
				+ ", startEventType=" + this.getStartEventType() + ")";
	}
}
