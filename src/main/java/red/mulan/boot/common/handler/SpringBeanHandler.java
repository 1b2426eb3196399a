package red.mulan.boot.common.handler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * Spring Bean 处理器
 */
@Component
public class SpringBeanHandler {

    /**
     * 应用的 Bean 工厂
     */
    @Autowired
    private DefaultListableBeanFactory beanFactory;

    /**
     * 注册 Bean
     *
     * @param beanName  bean名称
     * @param beanClass bean类型
     * @param args      属性名与属性值
     */
    public void registerBean(String beanName, Class<?> beanClass, Map<String, Object> args) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(beanClass);
        args.forEach(builder::addPropertyValue);
        beanFactory.registerBeanDefinition(beanName, builder.getBeanDefinition());
    }

    /**
     * 移除 Bean
     *
     * @param beanName bean名称
     */
    public void removeBean(String beanName) {
        beanFactory.removeBeanDefinition(beanName);
    }

}
