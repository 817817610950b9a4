// Page side of the SDK's MRAID bridge (MRAID 2.0), injected into MRAID creatives. It gives the page
// window.mraid, and window.mraidbridge, whose functions the SDK's MraidBridge calls with the state,
// sizes and results. The page's calls reach the SDK as mraid://<command>?<parameters> URLs, one at a
// time: the next goes once the SDK has called nativeCallComplete for the one before.
(function () {
  var state = 'loading', placementType = 'inline', viewable = false, supported = {};
  var screenSize = { width: 0, height: 0 }, maxSize = { width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 }, currentPosition = { x: 0, y: 0, width: 0, height: 0 };
  var expandProperties = { useCustomClose: false, isModal: true };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var resizeProperties = {};
  var listeners = {}, queue = [];

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args); });
  }

  function copy(from, to) {
    for (var name in from) to[name] = from[name];
    return to;
  }

  function send(command, parameters) {
    var query = [];
    for (var name in parameters) {
      if (parameters[name] !== undefined && parameters[name] !== null) {
        query.push(encodeURIComponent(name) + '=' + encodeURIComponent(parameters[name]));
      }
    }
    queue.push('mraid://' + command + (query.length ? '?' + query.join('&') : ''));
    if (queue.length === 1) window.location = queue[0];
  }

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      listeners[event] = listener ? (listeners[event] || []).filter(function (l) { return l !== listener; }) : [];
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supported[feature] === true; },
    getScreenSize: function () { return copy(screenSize, {}); },
    getMaxSize: function () { return copy(maxSize, {}); },
    getDefaultPosition: function () { return copy(defaultPosition, {}); },
    getCurrentPosition: function () { return copy(currentPosition, {}); },
    getExpandProperties: function () { return copy(expandProperties, copy(screenSize, {})); },
    setExpandProperties: function (properties) { copy(properties, expandProperties).isModal = true; },
    getOrientationProperties: function () { return copy(orientationProperties, {}); },
    setOrientationProperties: function (properties) {
      send('setOrientationProperties', copy(properties, orientationProperties));
    },
    getResizeProperties: function () { return copy(resizeProperties, {}); },
    setResizeProperties: function (properties) { copy(properties, resizeProperties); },
    open: function (url) { send('open', { url: url }); },
    close: function () { send('close'); },
    expand: function (url) { send('expand', { url: url, useCustomClose: expandProperties.useCustomClose }); },
    resize: function () { send('resize', resizeProperties); },
    useCustomClose: function (use) {
      expandProperties.useCustomClose = use;
      send('useCustomClose', { useCustomClose: use });
    },
    storePicture: function (uri) { send('storePicture', { uri: uri }); },
    createCalendarEvent: function (parameters) { send('createCalendarEvent', parameters); },
    playVideo: function (uri) { send('playVideo', { uri: uri }); }
  };

  window.mraidbridge = {
    setState: function (value) {
      if (value === state) return;
      state = value;
      fire('stateChange', [state]);
    },
    setPlacementType: function (value) { placementType = value; },
    setIsViewable: function (value) {
      if (value === viewable) return;
      viewable = value;
      fire('viewableChange', [viewable]);
    },
    setSupports: function (value) { supported = value; },
    setScreenSize: function (width, height) { screenSize = { width: width, height: height }; },
    setMaxSize: function (width, height) { maxSize = { width: width, height: height }; },
    setDefaultPosition: function (x, y, width, height) { defaultPosition = { x: x, y: y, width: width, height: height }; },
    setCurrentPosition: function (x, y, width, height) {
      var resized = width !== currentPosition.width || height !== currentPosition.height;
      currentPosition = { x: x, y: y, width: width, height: height };
      if (resized) fire('sizeChange', [width, height]);
    },
    notifyReady: function () { fire('ready', []); },
    notifyError: function (message, action) { fire('error', [message, action]); },
    nativeCallComplete: function () {
      queue.shift();
      if (queue.length) window.location = queue[0];
    }
  };
})();
