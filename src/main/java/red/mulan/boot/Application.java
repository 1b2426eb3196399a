/*
 * Boots the Spring application context from the command-line arguments through auto-configuration.
 */
package red.mulan.boot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 */
@SpringBootApplication
public class Application {

    /**
     * 启动入口
     *
     * @param args 命令行参数
     */
    public static void main(String[] args) {
        // Returns once the context has started.
        SpringApplication.run(Application.class, args);
    }

}
