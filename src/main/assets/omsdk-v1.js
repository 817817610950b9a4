// Stand-in for the OM SDK service script (omsdk-v1.js), shipped so that the SDK's OM code has a
// script to inject. It is not the real script: it measures nothing and sends nothing; it only
// leaves a mark that a page can see.
(function () {
  window.omidStandIn = { version: "1.0.0-stand-in" };
})();
