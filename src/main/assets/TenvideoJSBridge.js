if (!window.TenvideoJSBridge) {
    window.TenvideoJSBridge = (function () {
        var callbacks = {}, listeners = {}, nextId = 1;
        return {
            invoke: function (method, params, callback) {
                var callbackId = callback ? 'cb' + (nextId++) : '';
                if (callback) {
                    callbacks[callbackId] = callback;
                }
                prompt('TenvideoJSBridge:' + JSON.stringify({method: method, params: params || {}, callbackId: callbackId}));
            },
            on: function (event, listener) {
                listeners[event] = listener;
            },
            _handleMessageFromQQLive: function (message) {
                var listener = message.callbackId ? callbacks[message.callbackId] : listeners[message.event];
                if (message.callbackId) {
                    delete callbacks[message.callbackId];
                }
                if (listener) {
                    listener(message);
                }
            }
        };
    })();
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('TenvideoJSBridgeReady', true, true);
    document.dispatchEvent(readyEvent);
}
