window._l='zh';
