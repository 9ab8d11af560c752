javascript:(function () {
  /* Reports the videos of the page to the _INTERFACE_NAME_ bridge: direct files (video and source
     elements, links to video files) with loadVideoHtml, player frames with addVideoUrl, and the
     page itself once with loadVideoPages. Run again and again while the page loads: each url is
     reported once. */
  var debug = _DEBUG_;
  var bridge = window._INTERFACE_NAME_;
  if (!bridge) {
    return;
  }
  var reported = window.__videoUrlsReported || (window.__videoUrlsReported = {});
  var fileUrl = /\.(mp4|m3u8|webm|flv|mpd|mov|3gp|ogv|avi|wmv|mkv|ts)([?#].*)?$/i;

  function report(url, element, isFile) {
    if (!url || reported[url] || !/^https?:/i.test(url)) {
      return;
    }
    reported[url] = true;
    if (debug) {
      console.log('video url: ' + url);
    }
    if (isFile) {
      bridge.loadVideoHtml(url, element.outerHTML, element.tagName.toLowerCase());
    } else {
      bridge.addVideoUrl(url);
    }
  }

  var i, elements = document.querySelectorAll('video, video source, audio source');
  for (i = 0; i < elements.length; i++) {
    report(elements[i].src || elements[i].getAttribute('src'), elements[i], true);
  }
  elements = document.querySelectorAll('a[href]');
  for (i = 0; i < elements.length; i++) {
    if (fileUrl.test(elements[i].href)) {
      report(elements[i].href, elements[i], true);
    }
  }
  elements = document.querySelectorAll('iframe[src], embed[src]');
  for (i = 0; i < elements.length; i++) {
    report(elements[i].src, elements[i], false);
  }

  if (window.__videoPagesSent !== location.href) {
    window.__videoPagesSent = location.href;
    bridge.loadVideoPages(location.href + '\n' + document.documentElement.outerHTML, document.title);
  }
})();
