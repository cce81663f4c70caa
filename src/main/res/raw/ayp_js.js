// Player page of YtLiveActivity: hands plyr's events to the app's VideoPlayerJSInterFace.
(function () {
    var app = window.VideoPlayerJSInterFace;
    function tell(name) {
        if (app && app[name]) { app[name](); }
    }
    try {
        const player = new Plyr('#player', {
            controls: ['play-large', 'play', 'progress', 'current-time', 'mute', 'volume', 'fullscreen'],
            fullscreen: { enabled: true, fallback: true, iosNative: false },
            youtube: { noCookie: false, rel: 0, showinfo: 0, iv_load_policy: 3, modestbranding: 1 }
        });
        player.on('ready', function () {
            tell('onPlayerReady');
            var buttons = document.querySelectorAll('[data-plyr="play"]');
            for (var i = 0; i < buttons.length; i++) {
                buttons[i].addEventListener('click', function () { tell('onPlayButtonClicked'); });
            }
        });
        player.on('play', function () { tell('onPlayButtonClicked'); });
        player.on('playing', function () { tell('onStartPlayback'); });
        player.on('pause', function () { tell('onPlaybackPaused'); });
        player.on('ended', function () { tell('onPlaybackEnded'); });
        player.on('error', function () { tell('onError'); });
        player.on('enterfullscreen', function () { tell('enterFullscreen'); });
        player.on('exitfullscreen', function () { tell('exitFullScreen'); });
    } catch (e) {
        tell('onError');
    }
})();
