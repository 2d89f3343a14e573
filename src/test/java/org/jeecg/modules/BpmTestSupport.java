package org.jeecg.modules;

import org.jeecg.JeecgBpmApplication;
import org.jeecg.common.system.util.JwtUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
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
}
