package org.jeecgframework.poi.excel;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jeecg.common.util.DateUtils;
import org.jeecgframework.poi.excel.entity.ImportParams;
import org.jeecgframework.poi.excel.view.JeecgEntityExcelView;

/**
 * Stand-in for the spreadsheet import on Apache POI: rows after the title and header rows become
 * entities, each column matched to the field named by its header (as the export writes it).
 */
public class ExcelImportUtil {

    public static <T> List<T> importExcel(InputStream inputstream, Class<T> pojoClass, ImportParams params) throws Exception {
        List<T> result = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(inputstream)) {
            Sheet sheet = workbook.getSheetAt(0);
            Row header = sheet.getRow(params.getTitleRows() + params.getHeadRows() - 1);
            List<Field> fields = new ArrayList<>();
            for (Cell cell : header) {
                // Headers are matched to field names here, whereas autopoi matches them to each
                // field's @Excel name.
                Field field = findField(pojoClass, cell.getStringCellValue());
                if (field != null) {
                    field.setAccessible(true);
                }
                fields.add(field);
            }
            for (int r = params.getTitleRows() + params.getHeadRows(); r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                T entity = pojoClass.getDeclaredConstructor().newInstance();
                for (int c = 0; c < fields.size(); c++) {
                    String text = row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c));
                    if (fields.get(c) != null && !text.isEmpty()) {
                        fields.get(c).set(entity, convert(fields.get(c).getType(), text));
                    }
                }
                result.add(entity);
            }
        }
        return result;
    }

    private static Field findField(Class<?> pojoClass, String name) {
        for (Field field : JeecgEntityExcelView.exportFields(pojoClass)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Only Integer, Long and Date fields are converted; any other type gets the raw cell text,
     * where autopoi converts more types such as Double and BigDecimal.
     */
    private static Object convert(Class<?> type, String text) throws Exception {
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Date.class) {
            return DateUtils.parseDate(text, JeecgEntityExcelView.DATE_PATTERN);
        }
        return text;
    }
}
