/*
 * Checks the module's static helpers in plain JUnit 5 tests with AssertJ, with no application
 * context started. The helpers covered are MD5 and AES utilities, file listing grouped by
 * extension, FreeMarker string rendering, template AES and block-wise RSA decryption, node-id and
 * listener data checks, and status and licence lookups. Each test builds its own input, such as a
 * temp directory tree or freshly generated keys, so the tests share no state and can run in any
 * order.
 */
package org.jeecg.modules.extbpm.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jeecg.modules.bpm.status.ProcessStatus;
import org.jeecg.modules.license.LicenceCheck;
import org.jeecg.modules.template.engine.util.FileUtil;
import org.jeecg.modules.template.engine.util.FreemarkerUtil;
import org.jeecg.modules.template.engine.util.TemplateCrypto;
import org.jeecgframework.mock.MockDataService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

    @Test
    void cryptoUtilDigestsMd5AndSkipsEmptyInput() throws Exception {
        // Empty input yields null rather than an exception.
        assertThat(CryptoUtil.aesDecryptBase64("", "secret-key")).isNull();
        // Standard MD5 test vector for abc; with radix 16 the digest must come out as the
        // lowercase 32-character hex form.
        assertThat(CryptoUtil.toRadixString(CryptoUtil.md5Bytes("abc"), 16)).isEqualTo("900150983cd24fb0d6963f7d28e17f72");
        assertThat(CryptoUtil.md5Base64("abc")).isEqualTo("kAFQmDzST7DWlj99KOF/cg==");
        // A null string passes through as null.
        assertThat(CryptoUtil.md5Base64(null)).isNull();
    }

    @Test
    void filesAreListedByExtensionWithoutTheIgnoredOnes(@TempDir Path dir) throws Exception {
        // The tree holds a.ftl at the root, b.FTL with an upper-case extension, c.js, and d.ftl
        // under sub/skip, which the ignore pattern below must drop.
        Files.createDirectories(dir.resolve("sub/skip"));
        Files.write(dir.resolve("a.ftl"), new byte[]{1});
        Files.write(dir.resolve("sub/b.FTL"), new byte[]{2});
        Files.write(dir.resolve("sub/c.js"), new byte[]{3});
        Files.write(dir.resolve("sub/skip/d.ftl"), new byte[]{4});

        Map<String, List<File>> files = FileUtil.listFilesByExtension(dir.toFile(), java.util.Arrays.asList("ftl", "js"), "**/skip");
        // Names are sorted so the check does not depend on listing order.
        assertThat(files.get("ftl").stream().map(File::getName).sorted().collect(Collectors.toList())).containsExactly("a.ftl", "b.FTL");
        assertThat(files.get("js")).extracting(File::getName).containsExactly("c.js");
        // A null extension list puts every file under the key all, and with no ignore pattern
        // d.ftl counts too, giving 4.
        assertThat(FileUtil.listFilesByExtension(dir.toFile(), null).get("all")).hasSize(4);
        assertThat(FileUtil.readFile(dir.resolve("sub/c.js").toFile())).containsExactly(3);
        // writeFile does not create the missing parent folder, so the write fails with
        // IOException.
        assertThatThrownBy(() -> FileUtil.writeFile(dir.resolve("missing/e.js").toFile(), new byte[]{5})).isInstanceOf(IOException.class);
    }

    @Test
    void stringTemplatesRenderMissingValuesEmptyAndBadTemplatesAsWrittenSoFar() {
        Map<String, Object> data = new HashMap<>();
        data.put("name", "张三");
        data.put("days", 2.50);
        // An absent key renders as empty text, and the double 2.50 prints as 2.5.
        assertThat(FreemarkerUtil.renderString("${name}请假${days}天${missing}", data)).isEqualTo("张三请假2.5天");
        // An unknown built-in fails when the template is parsed, before any output is written, so
        // the result is empty.
        assertThat(FreemarkerUtil.renderString("前缀${name?no_such_builtin}", data)).isEmpty();
        // substring(10) on a two-character value fails during rendering after 前缀 has been written;
        // that partial text is returned, and 后缀 never appears.
        assertThat(FreemarkerUtil.renderString("前缀${name?substring(10)}后缀", data)).isEqualTo("前缀");
        // A null template gives null.
        assertThat(FreemarkerUtil.renderString(null, data)).isNull();
    }

    @Test
    void templateCryptoDecryptsAesWithAPaddedKeyAndRsaInBlocks() throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key abc right-padded with zeros to 16 bytes is what aesDecrypt must derive from the
        // three-character key below.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("abc0000000000000".getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] data = aes.doFinal("模板内容".getBytes(StandardCharsets.UTF_8));
        assertThat(new String(TemplateCrypto.aesDecrypt(data, "abc".toCharArray()), StandardCharsets.UTF_8)).isEqualTo("模板内容");
        // A wrong key yields null instead of an exception.
        assertThat(TemplateCrypto.aesDecrypt(data, "abd".toCharArray())).isNull();
        assertThatThrownBy(() -> TemplateCrypto.aesDecrypt(data, null)).isInstanceOf(IllegalArgumentException.class);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte RSA blocks, and PKCS#1 v1.5 padding allows at most 117
        // plain bytes per block, so 100-byte chunks fit.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // 30 copies of ten ASCII digits make 300 bytes.
        byte[] plain = String.join("", Collections.nCopies(30, "0123456789")).getBytes(StandardCharsets.UTF_8);
        Cipher rsa = Cipher.getInstance("RSA");
        // Encrypting with the private key means rsaDecryptPublic must undo it with the public key.
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // 300 bytes in 100-byte steps give three 128-byte blocks, hence 384 below.
        // rsaDecryptPublic must split its input into 128-byte blocks and join the results.
        for (int offset = 0; offset < plain.length; offset += 100) {
            encrypted.write(rsa.doFinal(plain, offset, Math.min(100, plain.length - offset)));
        }
        assertThat(encrypted.size()).isEqualTo(384);
        assertThat(TemplateCrypto.rsaDecryptPublic(encrypted.toByteArray(), pair.getPublic().getEncoded())).isEqualTo(plain);

        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // 短 is 3 UTF-8 bytes, so this is a single block, encrypted with the public key for
        // rsaDecryptPrivate.
        byte[] single = rsa.doFinal("短".getBytes(StandardCharsets.UTF_8));
        assertThat(TemplateCrypto.rsaDecryptPrivate(single, pair.getPrivate().getEncoded())).isEqualTo("短".getBytes(StandardCharsets.UTF_8));
        assertThat(TemplateCrypto.md5("abc")).isEqualTo("900150983cd24fb0d6963f7d28e17f72");
        // The extension is dropped and slashes become dots.
        assertThat(TemplateCrypto.toDottedPath("a/b/c.ftl")).isEqualTo("a.b.c");
    }

    @Test
    void nodeIdsMustBeUniqueAndListenersAreReadFromTheDataFile() throws Exception {
        // Nodes are separated by @@@ and fields by ###; distinct ids pass without an exception.
        MockDataService.validateNodeIds("id:n1###nodeName:申请@@@id:n2###nodeName:审批");
        // With a repeated id, the message names the later node first and the earlier one second.
        assertThatThrownBy(() -> MockDataService.validateNodeIds("id:n1###nodeName:申请@@@id:n1###nodeName:复核"))
                .hasMessage("任务节点【复核】的ID与任务节点【申请】的ID重复");

        // Ids are comma-separated, and rows come back in the order asked, checked by their
        // listenername.
        assertThat(com.alibaba.fastjson.JSON.parseObject(MockDataService.getFlowListeners("1,3")).getJSONArray("rows"))
                .extracting(row -> ((com.alibaba.fastjson.JSONObject) row).getString("listenername")).containsExactly("流程结束监听", "表单数据同步");
        // An empty id list gives an empty rows array, not an error.
        assertThat(com.alibaba.fastjson.JSON.parseObject(MockDataService.getFlowListeners("")).getJSONArray("rows")).isEmpty();
        assertThat(MockDataService.getMockDataProcessTypes()).extracting("typename").contains("OA流程");
    }

    @Test
    void statusesAreDescribedAndTheProtectedLicenceFailsClosed() {
        // A known code maps to its label, while an unknown code gives empty text rather than null.
        assertThat(ProcessStatus.describe("3")).isEqualTo("已完成");
        assertThat(ProcessStatus.describe("9")).isEmpty();
        // parse takes the constant name, and SUSPEND carries status code 5.
        assertThat(ProcessStatus.parse("SUSPEND").getStatus()).isEqualTo("5");
        // In this test setup the licence check reports false rather than throwing.
        assertThat(LicenceCheck.isLicenceValid()).isFalse();
        // With no application context, both lookups return null rather than throwing.
        assertThat(TaskLinks.getAppDomainUrl()).isNull();
        assertThat(BpmRemoteClient.queryTaskInfo("t1")).isNull();
    }
}
