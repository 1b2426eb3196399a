package red.mulan.boot.pool;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

import red.mulan.boot.common.handler.SpringBeanHandler;

/**
 * 抽象执行器Pool
 */
@Data
public abstract class AbstractExecutorPool implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(AbstractExecutorPool.class);

    /**
     * One decorator instance is shared by every pool and every poolArgs call.
     */
    private static final TraceIdTaskDecorator TRACE_ID_TASK_DECORATOR = new TraceIdTaskDecorator();

    /**
     * Bean 处理器
     */
    @Autowired
    private SpringBeanHandler springBeanHandler;

    /**
     * 核心线程数
     */
    private int corePoolSize = 1;

    /**
     * 最大线程数
     */
    private int maxPoolSize = 20;

    /**
     * 保持存活时间
     */
    private int keepAliveSeconds = 60;

    /**
     * 队列大小
     */
    private int queueCapacity = 500;

    /**
     * 启动标识
     */
    private boolean enable = false;

    /**
     * 线程池满，策略处理
     */
    private Class<? extends RejectedExecutionHandler> rejectedExecutionHandler = ThreadPoolExecutor.AbortPolicy.class;

    /**
     * 获bean名称
     *
     * @return {@link String}
     */
    public abstract String getBeanName();

    /**
     * 获取线程名前缀
     *
     * @return {@link String}
     */
    public abstract String getThreadNamePrefix();

    /**
     * 实例化属性配置值
     *
     * @return {@link Map}<{@link String}, {@link Object}>
     * @throws NoSuchMethodException     没有这样方法异常
     * @throws InvocationTargetException 调用目标异常
     * @throws InstantiationException    实例化异常
     * @throws IllegalAccessException    非法访问异常
     */
    public Map<String, Object> poolArgs() throws NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        // Seven entries, so the initial capacity of 16 never needs to resize.
        Map<String, Object> args = new HashMap<>(16);
        // Keys are named after ThreadPoolTaskExecutor properties. With the defaults,
        // ThreadPoolExecutor grows past 1 thread only once 500 tasks are queued, and then up to
        // 20.
        args.put("corePoolSize", corePoolSize);
        args.put("maxPoolSize", maxPoolSize);
        args.put("keepAliveSeconds", keepAliveSeconds);
        args.put("queueCapacity", queueCapacity);
        args.put("threadNamePrefix", getThreadNamePrefix());
        // The rejectedExecutionHandler class needs a no-arg constructor. A new handler instance
        // is built on each call.
        args.put("rejectedExecutionHandler", rejectedExecutionHandler.getDeclaredConstructor().newInstance());
        // 统一请求链路
        args.put("taskDecorator", TRACE_ID_TASK_DECORATOR);
        return args;
    }

}
