package org.jeecg.modules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jeecg.JeecgBpmApplication;
import org.jeecg.common.system.util.JwtUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program's own context on an in-memory H2, shared by the tests.
 */
@SpringBootTest(classes = JeecgBpmApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class BpmTestSupport {

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /** A token of an example user, signed with the user's secret. */
    protected static String token(String username) {
        return JwtUtil.sign(username, username + "-secret");
    }

    /** A BPMN of src/test/resources/bpmn with its process id set to the key. */
    protected static String bpmn(String name, String key) throws IOException {
        return StreamUtils.copyToString(new ClassPathResource("bpmn/" + name).getInputStream(), StandardCharsets.UTF_8)
                .replace("PROCESS_KEY", key);
    }
}
