/*
 * Holds a process type as a string id plus a display name, as filled in by the mock process type
 * list.
 */
package org.jeecgframework.model;

public class ProcessType {
    private String id;
    private String typename;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTypename() {
        return typename;
    }
    public void setTypename(String typename) {
        this.typename = typename;
    }
    
}
