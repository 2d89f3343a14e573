/*
 * Renders FreeMarker templates in two ways. renderTemplate loads a named template from the
 * classpath root through one shared static Configuration, adds the servlet request and response to
 * the model and writes the HTML to the response. renderString builds a new Configuration on every
 * call and renders an inline template string. Both limit new built-in class resolution to
 * SAFER_RESOLVER.
 */
package org.jeecg.modules.template.engine.util;

import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreemarkerUtil {

	private static final Logger log = LoggerFactory.getLogger(FreemarkerUtil.class);
    private static Configuration templateConfig = new Configuration(
            Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);

    static {
        // The format has no grouping and allows up to 21 fraction digits, so 1234.5 renders as
        // "1234.5" rather than "1,234.5".
        templateConfig.setNumberFormat("0.#####################");
        // Names resolve against the classpath root, so "a/b.ftl" means the resource "/a/b.ftl".
        templateConfig.setClassForTemplateLoading(FreemarkerUtil.class, "/");
        templateConfig.setDefaultEncoding(StandardCharsets.UTF_8.name());
        templateConfig.setNewBuiltinClassResolver(TemplateClassResolver.SAFER_RESOLVER);
    }

    /**
     * 使用FreeMarker模板渲染内容
     *
     * @param ftl 模板名
     * @param encoding 模板编码
     * @param tmpVarMap 模板变量
     * @return 渲染结果，出错时抛出异常
     */
    private static String genContentOfFreemarker(String ftl, String encoding, Map<String, Object> tmpVarMap) throws Exception {

        // Errors are logged and rethrown, so renderTemplate writes nothing when rendering fails.
        try {
            StringWriter freeWriter = new StringWriter();

            Template template = templateConfig.getTemplate(ftl, encoding);
            template.process(tmpVarMap, freeWriter);

            return freeWriter.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * A null context is replaced by a new map. A supplied map is changed in place, and existing
     * "request" or "response" keys are overwritten.
     */
    public static void renderTemplate(HttpServletRequest request, HttpServletResponse response,
                                      String freeMarkerPage, Map<String, Object> context) throws Exception {
        if (context == null) {
            context = new HashMap<String, Object>(5);
        }
        context.put("request", request);
        context.put("response", response);

        String finalHtml = FreemarkerUtil.genContentOfFreemarker(freeMarkerPage, StandardCharsets.UTF_8.name(), context);

        writeResponse(request, response, finalHtml);
    }

    private static void writeResponse(HttpServletRequest request, HttpServletResponse response, String data)
            throws Exception {
        response.setContentType("text/html");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Content-Type",
                "text/html;charset=" + StandardCharsets.UTF_8.name());
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());

        PrintWriter writer = null;
        try {
            // If the response is already committed, the body is silently dropped; write errors are
            // printed and not rethrown.
            if (!response.isCommitted()) {
                writer = response.getWriter();
                writer.println(data);
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer may already be closed inside the try; closing it here covers the case
            // where println or flush threw first.
            try {
                if (null != writer)
                    writer.close();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * 解析string类型的freemarker
     *
     * @param string 要解析的字符串
     * @param data   参数
     * @return 解析结果，字符串为null时返回null
     */
    public static String renderString(String string, Map<String, Object> data) {
        if (string == null) {
            return null;
        }
        Configuration cfg = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        // Unlike the shared configuration, this one allows at most nine fraction digits, and
        // classic compatibility renders missing values as empty text instead of failing.
        cfg.setNumberFormat("#.#########");
        cfg.setClassicCompatible(true);
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setNewBuiltinClassResolver(TemplateClassResolver.SAFER_RESOLVER);

        StringWriter sw = new StringWriter();
        try {
            // On a parse or render error the exception is logged and the output written so far is
            // returned, not null.
            new Template("template", new StringReader(string), cfg).process(data, sw);
        } catch (TemplateException | IOException e) {
            log.error(e.getMessage(), e);
        }
        return sw.toString();
    }
}
