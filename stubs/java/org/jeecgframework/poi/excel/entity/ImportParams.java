package org.jeecgframework.poi.excel.entity;

import lombok.Data;

/**
 * Stand-in for the spreadsheet import settings: how many title and header rows precede the data.
 */
@Data
public class ImportParams {
    private int titleRows = 0;
    private int headRows = 1;
    private boolean needSave;
}
