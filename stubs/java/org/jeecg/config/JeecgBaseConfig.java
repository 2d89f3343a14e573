package org.jeecg.config;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's base settings bean; the module reads none of its values.
 */
@Component
public class JeecgBaseConfig {
}
