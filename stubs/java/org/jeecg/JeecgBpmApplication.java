package org.jeecg;

import org.jeecg.modules.extbpm.job.UserAgentJob;
import org.mybatis.spring.annotation.MapperScan;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * Example start standing in for the platform: it boots the context with the module's packages and
 * mappers, and schedules UserAgentJob when jeecg.bpm.user-agent-cron is set.
 */
@SpringBootApplication(scanBasePackages = "org.jeecg")
@MapperScan("org.jeecg.modules.**.mapper")
public class JeecgBpmApplication {

    public static void main(String[] args) {
        SpringApplication.run(JeecgBpmApplication.class, args);
    }

    @Bean
    @ConditionalOnProperty("jeecg.bpm.user-agent-cron")
    public JobDetail userAgentJobDetail() {
        return JobBuilder.newJob(UserAgentJob.class).withIdentity("userAgentJob").storeDurably().build();
    }

    @Bean
    @ConditionalOnProperty("jeecg.bpm.user-agent-cron")
    public Trigger userAgentJobTrigger(JobDetail userAgentJobDetail, @Value("${jeecg.bpm.user-agent-cron}") String cron) {
        return TriggerBuilder.newTrigger().forJob(userAgentJobDetail).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
    }
}
