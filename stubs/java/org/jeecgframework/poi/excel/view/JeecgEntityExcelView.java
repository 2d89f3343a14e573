package org.jeecgframework.poi.excel.view;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.baomidou.mybatisplus.annotation.TableId;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jeecg.common.util.DateUtils;
import org.jeecgframework.poi.excel.entity.ExportParams;
import org.springframework.web.servlet.view.AbstractView;

/**
 * Stand-in for the spreadsheet export view on Apache POI: writes the model's "data" list of the
 * "entity" class to an .xls named "fileName", under the "params" title and second title, with a
 * header row of field names. The table key is left out, so imported rows get new keys.
 */
public class JeecgEntityExcelView extends AbstractView {
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public JeecgEntityExcelView() {
        setContentType("application/vnd.ms-excel");
    }

    public static List<Field> exportFields(Class<?> entity) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entity.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(TableId.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {
        ExportParams params = (ExportParams) model.get("params");
        List<Field> fields = exportFields((Class<?>) model.get("entity"));
        // Always writes the old .xls format, whereas autopoi picks the workbook type from the
        // export settings.
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(params.getSheetName());
            sheet.createRow(0).createCell(0).setCellValue(params.getTitle());
            sheet.createRow(1).createCell(0).setCellValue(params.getSecondTitle());
            Row header = sheet.createRow(2);
            for (int c = 0; c < fields.size(); c++) {
                header.createCell(c).setCellValue(fields.get(c).getName());
                fields.get(c).setAccessible(true);
            }
            int r = 3;
            for (Object item : (Collection<?>) model.get("data")) {
                Row row = sheet.createRow(r++);
                for (int c = 0; c < fields.size(); c++) {
                    Object value = fields.get(c).get(item);
                    if (value != null) {
                        row.createCell(c).setCellValue(value instanceof Date
                                ? DateUtils.formatDate((Date) value, DATE_PATTERN) : value.toString());
                    }
                }
            }
            response.setContentType(getContentType());
            response.setHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(String.valueOf(model.get("fileName")), "UTF-8") + ".xls");
            workbook.write(response.getOutputStream());
        }
    }
}
