/*
 * Lazily creates and caches one instance per service interface. The static block maps each
 * interface to its implementation class. On the first request for a type, getBean builds that
 * class with its no-argument constructor and stores it in beans. Later requests get the same
 * object. Both maps are only touched inside the synchronized getBean, so callers share one
 * instance per type.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.IRemoteShareFolderServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.RemoteShareFolderServiceFactoryImpl;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayLocalServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteOffice365ServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.node.RemoteOffice365ServiceFactoryImpl;
import com.ca.mimenex.edge.app.base.common.connection.ConnectionFactoryImpl;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the one instance of the console's implementation of a service interface.
 */
public class EdgeFactory {

    /**
     * Filled once in the static block, so a new service must be registered there before getBean
     * can serve it.
     */
    private static final Map<Class<?>, Class<?>> implementations = new HashMap<Class<?>, Class<?>>();

    private static final Map<Class<?>, Object> beans = new HashMap<Class<?>, Object>();

    static {
        implementations.put(IEdgeGatewayLocalService.class, EdgeGatewayLocalServiceImpl.class);
        implementations.put(IRemoteShareFolderServiceFactory.class, RemoteShareFolderServiceFactoryImpl.class);
        implementations.put(IRemoteOffice365ServiceFactory.class, RemoteOffice365ServiceFactoryImpl.class);
        implementations.put(IConnectionFactory.class, ConnectionFactoryImpl.class);
    }

    public static synchronized <T> T getBean(Class<T> type) {
        Object bean = beans.get(type);
        if (bean == null) {
            try {
                // An unregistered type has no entry, so get returns null and this line throws
                // NullPointerException. The catch covers only reflective failures, such as a
                // missing or inaccessible constructor.
                bean = implementations.get(type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create the bean for " + type.getName(), e);
            }
            beans.put(type, bean);
        }
        // The cast checks the cached object against the requested type before it is returned.
        return type.cast(bean);
    }
}
