/*
 * Same flow as the business pool but bound from mulan.pool.task.*: after Spring binds the
 * properties, an enabled pool registers a ThreadPoolTaskExecutor bean named by beanName (default
 * TASK-POOL) with threads prefixed MULAN-TASK-, while a disabled one removes this component's own
 * bean. @Data supplies the setters that property binding needs for beanName and threadNamePrefix.
 */
package red.mulan.boot.pool;

import cn.hutool.core.text.CharSequenceUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

import red.mulan.boot.common.handler.SpringBeanHandler;

/**
 * 任务线程池
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Component
@ConfigurationProperties(prefix = "mulan.pool.task")
public class TaskPool extends AbstractExecutorPool implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(TaskPool.class);

    /**
     * 线程池beanName
     */
    private String beanName = "TASK-POOL";

    /**
     * 线程名前缀
     */
    private String threadNamePrefix = "MULAN-TASK-";

    @Override
    public String getBeanName() {
        return this.beanName;
    }

    @Override
    public String getThreadNamePrefix() {
        return this.threadNamePrefix;
    }

    /**
     * Bean 处理器
     */
    @Autowired
    private SpringBeanHandler springBeanHandler;


    @Override
    public void afterPropertiesSet() throws Exception {
        // enable defaults to false in the base class, so the executor is registered only when
        // mulan.pool.task.enable is set to true.
        if (this.isEnable()) {
            springBeanHandler.registerBean(this.getBeanName(), ThreadPoolTaskExecutor.class, this.poolArgs());
            log.info("线程池注册成功,,beanName:{},threadNamePrefix:{}", this.getBeanName(), this.getThreadNamePrefix());
        } else {
            // The removed name is taskPool, derived from the simple class name.
            springBeanHandler.removeBean(CharSequenceUtil.lowerFirst(getClass().getSimpleName()));
            log.info("线程池未开启,beanName:{},threadNamePrefix:{}", this.getBeanName(), this.getThreadNamePrefix());
        }
    }


}
