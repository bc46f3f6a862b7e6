/*
 * An IIPCClient that makes no network request. Every setter ignores its argument and returns this,
 * and call returns whatever response was last passed to the constructor or setMockResponse,
 * possibly null.
 */
package dtv.ipc.client;

import dtv.ipc.IHostConnectInfo;

import java.util.Map;

public class MockIPCClient implements IIPCClient {

    private IPCClientResponse _mockResponse;

    public MockIPCClient(IPCClientResponse argMockResponse) {
        setMockResponse(argMockResponse);
    }

    @Override
    public IPCClientResponse call() {
        // The same object is returned on every call, so all callers share it.
        return _mockResponse;
    }

    public IPCClientResponse getMockResponse() {
        return _mockResponse;
    }

    @Override
    public MockIPCClient setConnectionEndpoint(IHostConnectInfo argHost,
            String argEndpoint) {
        return this;
    }

    @Override
    public MockIPCClient setLogFullExceptions(boolean argLogFullExceptions) {
        return this;
    }

    @Override
    public MockIPCClient setMethod(String argMethod) {
        return this;
    }

    @Override
    public IIPCClient setMillisBetweenAttempts(long argMillisBetweenAttempts) {
        return this;
    }

    public void setMockResponse(IPCClientResponse argMockResponse) {
        _mockResponse = argMockResponse;
    }

    /**
     * Unlike Client, no attempt count is rejected here, so zero or negative values are accepted
     * without error.
     */
    @Override
    public IIPCClient setNumberOfAttempts(int argNumberOfAttempts) {
        return this;
    }

    @Override
    public MockIPCClient setParameterMap(Map<String, String> argParameterMap) {
        return this;
    }
}
