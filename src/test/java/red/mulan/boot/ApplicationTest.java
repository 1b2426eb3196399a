/*
 * Starts the whole application with different pool properties and checks which executors exist,
 * their sizes and thread names, and that the MDC traceId follows each task onto its thread. Each
 * context closes through try-with-resources, so one test's pools stop before the next test starts.
 * Overflow is tested both ways: without a handler a full pool throws, while CallerRunsPolicy runs
 * the task on the caller and keeps the caller's MDC.
 */
package red.mulan.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.task.TaskRejectedException;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 启动与线程池测试
 */
class ApplicationTest {

    @AfterEach
    void clearMdc() {
        // Two tests fill the test thread's own MDC, so clearing it stops a traceId leaking into
        // later tests.
        MDC.clear();
    }

    @Test
    void poolsOffRemoveTheirBeans() {
        try (ConfigurableApplicationContext context = SpringApplication.run(Application.class)) {
            // With no enable flags passed, neither pool bean should be defined.
            assertFalse(context.containsBeanDefinition("bizPool"));
            assertFalse(context.containsBeanDefinition("taskPool"));
        }
    }

    @Test
    void poolsOnRegisterConfiguredExecutorsCarryingTraceId() throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(Application.class,
                "--mulan.pool.biz.enable=true", "--mulan.pool.biz.core-pool-size=2", "--mulan.pool.biz.queue-capacity=10",
                "--mulan.pool.task.enable=true", "--mulan.pool.task.bean-name=JOBS",
                "--mulan.pool.task.max-pool-size=1", "--mulan.pool.task.queue-capacity=1")) {
            ThreadPoolTaskExecutor biz = context.getBean("BIZ-POOL", ThreadPoolTaskExecutor.class);
            assertEquals(2, biz.getCorePoolSize());
            assertEquals(10, biz.getQueueCapacity());
            // The callable returns its own thread's name, so this shows pool threads carry the
            // MULAN-BIZ- prefix.
            assertTrue(biz.submit(() -> Thread.currentThread().getName()).get().startsWith("MULAN-BIZ-"));

            // JOBS has one thread, so the second task runs where the first one did
            ThreadPoolTaskExecutor jobs = context.getBean("JOBS", ThreadPoolTaskExecutor.class);
            MDC.put("traceId", "t-1");
            assertEquals("t-1", jobs.submit(() -> MDC.get("traceId")).get());
            MDC.clear();
            // After the clear the decorator captures no context, so the reused thread must come
            // back empty, showing the earlier traceId was not left behind.
            assertNull(jobs.submit(() -> MDC.get("traceId")).get());

            // No handler set: AbortPolicy once the thread and the queue are taken
            CountDownLatch started = new CountDownLatch(1);
            CountDownLatch release = new CountDownLatch(1);
            jobs.execute(() -> {
                started.countDown();
                awaitQuietly(release);
            });
            // Waiting here makes sure the first task holds the thread rather than sitting in the
            // queue.
            started.await();
            // With one thread and a queue of one, this task fills the queue and the next has
            // nowhere to go.
            jobs.execute(() -> { });
            assertThrows(TaskRejectedException.class, () -> jobs.execute(() -> { }));
            release.countDown();
        }
    }

    @Test
    void callerRunsOverflowKeepsCallerMdc() {
        try (ConfigurableApplicationContext context = SpringApplication.run(Application.class,
                "--mulan.pool.biz.enable=true", "--mulan.pool.biz.max-pool-size=1", "--mulan.pool.biz.queue-capacity=0",
                "--mulan.pool.biz.rejected-execution-handler=java.util.concurrent.ThreadPoolExecutor$CallerRunsPolicy")) {
            ThreadPoolTaskExecutor biz = context.getBean("BIZ-POOL", ThreadPoolTaskExecutor.class);
            CountDownLatch release = new CountDownLatch(1);
            biz.execute(() -> awaitQuietly(release));
            MDC.put("traceId", "t-2");
            MDC.put("user", "u-1");
            String[] seen = new String[2];
            // With a queue of 0 and the single thread busy, CallerRunsPolicy runs this task on the
            // test thread.
            biz.execute(() -> {
                seen[0] = Thread.currentThread().getName();
                seen[1] = MDC.get("traceId");
                MDC.clear();
            });
            release.countDown();
            assertEquals(Thread.currentThread().getName(), seen[0]);
            assertEquals("t-2", seen[1]);
            // The task cleared the MDC, but the decorator's finally restored the caller's full
            // map, including the user key.
            assertEquals(Map.of("traceId", "t-2", "user", "u-1"), MDC.getCopyOfContextMap());
        }
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }

}
