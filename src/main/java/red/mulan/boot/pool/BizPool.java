/*
 * Binds mulan.pool.biz.* settings onto the pool fields and, once Spring has set them, either
 * registers a ThreadPoolTaskExecutor bean built from poolArgs or removes this configuration bean.
 * The bean name and thread name prefix default to BIZ-POOL and MULAN-BIZ- unless configured.
 */
package red.mulan.boot.pool;

import cn.hutool.core.text.CharSequenceUtil;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

import red.mulan.boot.common.handler.SpringBeanHandler;

/**
 * 业务线程池
 */
@EqualsAndHashCode(callSuper = true)
@Component
@ConfigurationProperties(prefix = "mulan.pool.biz")
public class BizPool extends AbstractExecutorPool {

    private static final Logger log = LoggerFactory.getLogger(BizPool.class);

    /**
     * Bean 处理器
     */
    @Autowired
    private SpringBeanHandler springBeanHandler;

    /**
     * 线程池beanName
     */
    @Setter
    private String beanName = "BIZ-POOL";

    /**
     * 线程名前缀
     */
    @Setter
    private String threadNamePrefix = "MULAN-BIZ-";

    @Override
    public String getBeanName() {
        return this.beanName;
    }

    @Override
    public String getThreadNamePrefix() {
        return this.threadNamePrefix;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (this.isEnable()) {
            // Passes the bound sizes, a fresh rejected-execution handler and the trace-id
            // decorator from poolArgs; a handler class without a no-arg constructor throws here,
            // and the exception propagates out of bean initialisation.
            springBeanHandler.registerBean(this.getBeanName(), ThreadPoolTaskExecutor.class, this.poolArgs());
            log.info("线程池注册成功,,beanName:{},threadNamePrefix:{}", this.getBeanName(), this.getThreadNamePrefix());
        } else {
            // lowerFirst turns BizPool into bizPool, which is Spring's default name for this
            // component.
            springBeanHandler.removeBean(CharSequenceUtil.lowerFirst(getClass().getSimpleName()));
            log.info("线程池未开启,beanName:{},threadNamePrefix:{}", this.getBeanName(), this.getThreadNamePrefix());
        }
    }

}
