package red.mulan.boot.pool;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;

/**
 * 链路ID任务装饰器
 */
public class TraceIdTaskDecorator implements TaskDecorator {

    /**
     * 带上提交线程的 MDC 执行任务
     *
     * @param runnable 任务
     * @return {@link Runnable}
     */
    @Override
    public Runnable decorate(Runnable runnable) {
        // Taken on the submitting thread, where the request's traceId sits
        Map<String, String> context = MDC.getCopyOfContextMap();
        return () -> {
            // Empty on a pool thread; the caller's own under CallerRunsPolicy
            Map<String, String> previous = MDC.getCopyOfContextMap();
            setContext(context);
            try {
                runnable.run();
            } finally {
                setContext(previous);
            }
        };
    }

    /**
     * 设置当前线程的 MDC
     *
     * @param context MDC 内容，为空则清空
     */
    private static void setContext(Map<String, String> context) {
        if (context == null) {
            MDC.clear();
        } else {
            MDC.setContextMap(context);
        }
    }

}
