/*
 * Task contract: sync reports success, and call runs sync for Callable executors.
 */
package org.jeecg.modules.extbpm.process.controller;

import java.io.Serializable;
import java.util.concurrent.Callable;

public interface SyncTask extends Serializable, Callable {

    Boolean sync();

    @Override
    default Object call() throws Exception{
        return this.sync();
    }
}
