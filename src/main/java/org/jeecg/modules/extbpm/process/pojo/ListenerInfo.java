/*
 * Holds one listener's settings as a mutable bean of six String fields with unvalidated getters
 * and setters. Equality, hashing and toString are derived from all six through the getters. The
 * state field starts at "closed", so a new instance differs from one whose state was set to null
 * or to another value.
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

public class ListenerInfo implements Serializable {

	/**
	 * Fixed at 1, so older serialized forms still load after a String field is added, with that
	 * field left null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String listenername;

	private String listenereven;

	private String listenertype;

	private String listenervalue;

	/**
	 * Set on construction, so two new instances compare equal and hash the same before any setter
	 * runs. A mapper that omits this property leaves "closed" in place, while setState(null)
	 * clears it.
	 */
	private String state = "closed";

	public ListenerInfo() {
	}

	public String getId() {
		return this.id;
	}

	public String getListenername() {
		return this.listenername;
	}

	public String getListenereven() {
		return this.listenereven;
	}

	public String getListenertype() {
		return this.listenertype;
	}

	public String getListenervalue() {
		return this.listenervalue;
	}

	public String getState() {
		return this.state;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setListenername(String listenername) {
		this.listenername = listenername;
	}

	public void setListenereven(String listenereven) {
		this.listenereven = listenereven;
	}

	public void setListenertype(String listenertype) {
		this.listenertype = listenertype;
	}

	public void setListenervalue(String listenervalue) {
		this.listenervalue = listenervalue;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Checks for the same reference, then the type, then canEqual for symmetry, then each of the
	 * six fields in declaration order. Two nulls match, and the first difference returns false.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof ListenerInfo)) {
			return false;
		} else {
			ListenerInfo other = (ListenerInfo) o;
			// Lets a subclass that narrows canEqual refuse equality, so the result is the same
			// whichever side calls equals.
			if (!other.canEqual(this)) {
				return false;
			} else {
				Object this$id = this.getId();
				Object other$id = other.getId();
				if (this$id == null) {
					if (other$id != null) {
						return false;
					}
				} else if (!this$id.equals(other$id)) {
					return false;
				}

				Object this$listenername = this.getListenername();
				Object other$listenername = other.getListenername();
				if (this$listenername == null) {
					if (other$listenername != null) {
						return false;
					}
				} else if (!this$listenername.equals(other$listenername)) {
					return false;
				}

				Object this$listenereven = this.getListenereven();
				Object other$listenereven = other.getListenereven();
				if (this$listenereven == null) {
					if (other$listenereven != null) {
						return false;
					}
				} else if (!this$listenereven.equals(other$listenereven)) {
					return false;
				}

				Object this$listenertype = this.getListenertype();
				Object other$listenertype = other.getListenertype();
				if (this$listenertype == null) {
					if (other$listenertype != null) {
						return false;
					}
				} else if (!this$listenertype.equals(other$listenertype)) {
					return false;
				}

				Object this$listenervalue = this.getListenervalue();
				Object other$listenervalue = other.getListenervalue();
				if (this$listenervalue == null) {
					if (other$listenervalue != null) {
						return false;
					}
				} else if (!this$listenervalue.equals(other$listenervalue)) {
					return false;
				}

				Object this$state = this.getState();
				Object other$state = other.getState();
				if (this$state == null) {
					if (other$state != null) {
						return false;
					}
				} else if (!this$state.equals(other$state)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof ListenerInfo;
	}

	/**
	 * Each field is folded in as result*59 plus its hash, or 43 for null. With the first five
	 * fields null, the steps give 102, 6061, 357642, 21100921 and 1244954382 before the hash of
	 * state is added.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		Object $listenername = this.getListenername();
		result = result * PRIME + ($listenername == null ? 43 : $listenername.hashCode());
		Object $listenereven = this.getListenereven();
		result = result * PRIME + ($listenereven == null ? 43 : $listenereven.hashCode());
		Object $listenertype = this.getListenertype();
		result = result * PRIME + ($listenertype == null ? 43 : $listenertype.hashCode());
		Object $listenervalue = this.getListenervalue();
		result = result * PRIME + ($listenervalue == null ? 43 : $listenervalue.hashCode());
		Object $state = this.getState();
		result = result * PRIME + ($state == null ? 43 : $state.hashCode());
		return result;
	}

	/**
	 * Prints all six fields in declaration order, showing unset ones as null.
	 */
	public String toString() {
		return "ListenerInfo(id=" + this.getId() + ", listenername=" + this.getListenername() + ", listenereven="
				+ this.getListenereven() + ", listenertype=" + this.getListenertype() + ", listenervalue="
				+ this.getListenervalue() + ", state=" + this.getState() + ")";
	}
}
