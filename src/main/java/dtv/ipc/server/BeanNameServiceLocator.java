package dtv.ipc.server;

import javax.inject.Inject;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Finds each service as the Spring bean whose name is the service name, which is the request
 * path: {@code <bean name="/echo" class="..."/>} serves requests to /echo.
 */
public class BeanNameServiceLocator implements IIpcServiceLocator {

  @Inject
  private BeanFactory _beanFactory;

  /**
   * @throws NoSuchBeanDefinitionException if no bean has that name
   */
  @Override
  public IIpcService findService(String argServiceName) {
    return _beanFactory.getBean(argServiceName, IIpcService.class);
  }
}
