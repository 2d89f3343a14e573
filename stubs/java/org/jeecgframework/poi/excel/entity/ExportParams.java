package org.jeecgframework.poi.excel.entity;

import lombok.Data;

/**
 * Stand-in for the spreadsheet export settings: a title, a second title and the sheet name.
 */
@Data
public class ExportParams {
    private String title;
    private String secondTitle;
    private String sheetName;

    public ExportParams(String title, String secondTitle, String sheetName) {
        this.title = title;
        this.secondTitle = secondTitle;
        this.sheetName = sheetName;
    }
}
