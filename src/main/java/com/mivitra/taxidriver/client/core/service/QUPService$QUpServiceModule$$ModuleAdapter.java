package com.mivitra.taxidriver.client.core.service;

import dagger.internal.ModuleAdapter;


/**
 * Module adapter for {@link QUPService.QUpServiceModule}.
 */
public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
    private static final String[] INJECTS = {"members/com.mivitra.taxidriver.client.core.service.QUPService"};
    private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
    private static final Class<?>[] INCLUDES = new Class[0];

    public QUPService$QUpServiceModule$$ModuleAdapter() {
        // The module adds to the application graph (addsTo), so it is not complete on its own.
        super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
    }

    @Override
    public QUPService.QUpServiceModule newModule() {
        return new QUPService.QUpServiceModule();
    }
}
